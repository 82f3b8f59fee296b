#!/usr/bin/env python3
"""Stand-in for the shop's web API, which cannot be reached from here. It serves the routes the
app calls from the data in shop_data.json: the slider template, products (featured filter),
paged categories, sign-in with CSRF check and sessions, and solid-colour PNG images.

Usage: python3 stubs/shop_server.py [port]   (default 80; the app calls http://shop.example/)"""
import hashlib, json, os, secrets, struct, sys, zlib
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'shop_data.json')) as f:
    DATA = json.load(f)
SESSIONS = set()
ORIGIN = 'http://shop.example'


def image_url(name):
    return None if name is None else '%s/media/%s.png' % (ORIGIN, name)


def product(pid):
    p = DATA['products'][pid]
    return {'id': int(pid), 'title': p['title'], 'images': [image_url(n) for n in p['images']],
            'zoom_images': [image_url(n) for n in p['zoom_images']]}


def template():
    slots = {}
    for j, slide in enumerate(DATA['slides'], 1):
        image, heading, subheading = slide or (None, '', '')
        slots.update({'slider_image%d' % j: image, 'slider_heading%d' % j: heading,
                      'slider_subheading%d' % j: subheading})
    return {'objects': [slots]}


def page(path, query, items):
    """One page of items by the query's limit and offset; next is the same query at the next offset."""
    limit, offset = int(query.get('limit', ['20'])[0]), int(query.get('offset', ['0'])[0])
    following = None
    if offset + limit < len(items):
        query = dict(query, offset=[str(offset + limit)])
        following = path + '?' + urlencode(query, doseq=True, safe='|')
    return {'meta': {'limit': limit, 'offset': offset, 'total_count': len(items), 'next': following},
            'objects': items[offset:offset + limit]}


def png(name):
    red, green, blue = hashlib.md5(name.encode()).digest()[:3]
    size = 64
    raw = (b'\0' + bytes((red, green, blue)) * size) * size

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def cookies(self):
        return {k: m.value for k, m in SimpleCookie(self.headers.get('Cookie', '')).items()}

    def reply(self, status, body, kind='application/json', headers=()):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        if 'csrftoken' not in self.cookies():
            self.send_header('Set-Cookie', 'csrftoken=%s; Path=/' % secrets.token_hex(16))
        for header in headers:
            self.send_header('Set-Cookie', header)
        self.end_headers()
        self.wfile.write(body)

    def session_unknown(self):
        session = self.cookies().get('sessionid')
        if session is not None and session not in SESSIONS:
            self.reply(401, {'detail': 'unknown session'})
            return True
        return False

    def do_GET(self):
        if self.session_unknown():
            return
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        if url.path == '/store/api/data/customtemplate/':
            self.reply(200, template())
        elif url.path == '/store/api/v3/product/':
            ids = [pid for pid, p in DATA['products'].items() if query.get('f') != ['true'] or p.get('featured')]
            self.reply(200, page(url.path, query, [product(pid) for pid in ids]))
        elif url.path == '/store/api/v3/category/':
            most = int(query.get('prs_limit', ['4'])[0])
            categories = [{'id': c['id'], 'name': c['name'], 'products': [product(pid) for pid in c['products'][:most]]}
                          for c in DATA['categories']]
            self.reply(200, page(url.path, query, categories))
        elif url.path.startswith('/media/') and url.path.endswith('.png') and 'missing' not in url.path:
            self.reply(200, png(url.path[7:-4]), 'image/png')
        else:
            self.reply(404, {'detail': 'not found'})

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode())
        if self.session_unknown():
            return
        if urlsplit(self.path).path != '/store/api/v3/user/login/':
            return self.reply(404, {'detail': 'not found'})
        token = self.cookies().get('csrftoken')
        if token is None or self.headers.get('X-CSRFToken') != token:
            return self.reply(403, {'detail': 'CSRF check failed'})
        name, password = form.get('username', [''])[0], form.get('password', [''])[0]
        user = next((u for u in DATA['users'] if u['username'] == name and u['password'] == password), None)
        if user is None:
            return self.reply(403, {'detail': 'wrong user name or password'})
        if user.get('suspended'):
            return self.reply(402, {'detail': 'account suspended'})
        session = secrets.token_hex(16)
        SESSIONS.add(session)
        self.reply(200, {'username': name}, headers=['sessionid=%s; Path=/' % session])


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 80), Handler).serve_forever()
